import zlib,struct,os,sys,re,glob,colorsys,hashlib
def png(path,w,h,rgba,circle=False):
    rows=b''
    for y in range(h):
        row=b'\x00'
        for x in range(w):
            inside=True
            if circle:
                dx=x-w/2+.5; dy=y-h/2+.5; inside=dx*dx+dy*dy<=(w/2)**2
            row+=bytes(rgba) if inside else b'\x00\x00\x00\x00'
        rows+=row
    def chunk(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    data=b'\x89PNG\r\n\x1a\n'+chunk(b'IHDR',struct.pack('>IIBBBBB',w,h,8,6,0,0,0))+chunk(b'IDAT',zlib.compress(rows,9))+chunk(b'IEND',b'')
    open(path,'wb').write(data)
os.makedirs('src/main/res/mipmap',exist_ok=True)
for name in sys.argv[1:]:
    hue=int(hashlib.md5(name.encode()).hexdigest()[:4],16)/65535.0
    r,g,b=colorsys.hsv_to_rgb(hue,0.55,0.85)
    col=(int(r*255),int(g*255),int(b*255),255)
    if 'error' in name or 'fail' in name: col=(229,57,53,255)
    elif 'success' in name or 'finished' in name: col=(67,160,71,255)
    elif name in('checkboxunpress','toggle_status_03','flash_off','eye_close','password_hide'): col=(189,189,189,255)
    elif name in('checkbox','toggle_status_04','flash_on','eye_open','password_show'): col=(30,136,229,255)
    big=any(k in name for k in('banner','sample','notice_pad','guide','making','logo','launcher'))
    png('src/main/res/mipmap/%s.png'%name,96 if big else 48,96 if big else 48,col,circle=not big)
